<#setting c_format="JavaScript">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<script>${chartscript}</script>
</head>
<body>
<h2>Budget for ${accountname?html}, ${startdate} to ${enddate}</h2>
<canvas id="chart"></canvas>
<script>
new Chart(document.getElementById('chart'), {
    type: 'line',
    data: {
        labels: [<#list chartlabels as label>'${label?js_string}'<#sep>, </#list>],
        datasets: [<#list datasets as dataset>{
            label: '${dataset.label?js_string}',
            fill: false,
            borderColor: 'rgba(${dataset.chartColor}, 1)',
            backgroundColor: 'rgba(${dataset.chartColor}, 0.6)',
            data: [<#list dataset.expenses as expense>${expense?c}<#sep>, </#list>]
        }<#sep>, </#list>]
    }
});
</script>
</body>
</html>
