<#setting c_format="JavaScript">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<script>${chartscript}</script>
</head>
<body>
<h2>${accountname?html}</h2>
<p>${startdate}: ${startvalue} &rarr; ${enddate}: ${endvalue}</p>
<canvas id="chart"></canvas>
<script>
new Chart(document.getElementById('chart'), {
    type: 'line',
    data: {
        labels: [<#list investments as investment>'${investment.date?js_string}'<#sep>, </#list>],
        datasets: [{
            label: 'Market value',
            fill: false,
            borderColor: 'rgba(92, 135, 212, 1)',
            data: [<#list investments as investment>${investment.marketValue?c}<#sep>, </#list>]
        }]
    }
});
</script>
</body>
</html>
